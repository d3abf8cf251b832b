package com.fkcq.common;

import standin.Host;

/** Stand-in for the game layer's bridge to the engine's scripts: each message is recorded in standin.Host. */
public class U3DInterface {
    public static void SendMessage(MessageType type, String message) {
        Host.log("U3DInterface " + type + " " + message);
    }
}
