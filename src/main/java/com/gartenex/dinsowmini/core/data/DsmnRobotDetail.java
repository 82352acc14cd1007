package com.gartenex.dinsowmini.core.data;

/**
 * A robot's "user_detail" object. No caller reads a field of it.
 */
public class DsmnRobotDetail {
}
