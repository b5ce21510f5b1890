package com.solrelix;

public final class R {
}
