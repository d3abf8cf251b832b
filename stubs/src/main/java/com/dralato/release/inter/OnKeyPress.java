package com.dralato.release.inter;

/** Stand-in for the release SDK's key-press hook handed to a platform's onBackKey. */
public interface OnKeyPress {
}
