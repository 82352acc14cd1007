package com.gartenex.dinsowmini.core.service.users.res;

/**
 * Reply to a change of a user's monitoring of an elder. No caller reads a field of it.
 */
public class DsmnUsersStopMonitorElderRes {
}
