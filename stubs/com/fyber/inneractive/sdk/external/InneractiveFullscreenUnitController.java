package com.fyber.inneractive.sdk.external;

/** Stand-in for Fyber Inneractive's full-screen unit controller: the code only attaches it to a spot. */
public class InneractiveFullscreenUnitController {
}
