package com.belvator.parentalcontrol.sdk.utils;

/** Why a site was blocked: a parent's filter or the anti-phishing check. */
public enum WebActionType {
    PARENTAL, PHISHING
}
