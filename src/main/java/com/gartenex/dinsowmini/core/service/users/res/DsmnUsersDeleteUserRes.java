package com.gartenex.dinsowmini.core.service.users.res;

/**
 * Reply to an account delete. Callers act on its arrival alone and read no field of it.
 */
public class DsmnUsersDeleteUserRes {
}
