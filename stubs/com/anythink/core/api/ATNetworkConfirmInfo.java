package com.anythink.core.api;

/** Stand-in for TopOn (AnyThink) SDK: a download confirmation; the stand-in's ads download nothing, so none is made. */
public class ATNetworkConfirmInfo {
}
