package com.gartenex.dinsowmini.core.data;

/**
 * One entry of a sound's "sound_name" list. No caller reads a field of it.
 */
public class DsmnSoundName {
}
