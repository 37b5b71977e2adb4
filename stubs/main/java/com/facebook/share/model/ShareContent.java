package com.facebook.share.model;

/** Stand-in for Facebook's SDK, see the README. */
public abstract class ShareContent {
}
