package io.fabric.init;

public final class R {}
