package com.dalvotix.radio.utils;

/**
 * Held by RadioApplication; nothing calls a member.
 */
public class UserSignCache {
}
