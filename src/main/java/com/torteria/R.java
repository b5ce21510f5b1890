package com.torteria;

public final class R {
}
