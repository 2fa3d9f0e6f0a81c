package com.anythink.splashad.api;

/** Stand-in for TopOn (AnyThink) SDK: how a splash ad ended; the stand-in's end when the user closes them. */
public class ATSplashAdExtraInfo {
}
