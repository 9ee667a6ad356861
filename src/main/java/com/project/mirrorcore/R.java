package com.project.mirrorcore;

public final class R {

    private R() {
    }
}
