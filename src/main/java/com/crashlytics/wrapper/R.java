package com.crashlytics.wrapper;

public final class R {
}
