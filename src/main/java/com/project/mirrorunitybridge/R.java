package com.project.mirrorunitybridge;

public final class R {
    private R() {}
}
