package com.fkcq.common;

/** Stand-in for the game layer's message kinds sent to the engine's scripts. */
public enum MessageType {
    ON_LOGIN, ON_LOGOUT
}
