package com.galderex.voicerecorder;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
