/*
 * Stand-in for the billing SDK's native library megjb, which can't be had here. CB_Application
 * only loads it, so it holds nothing.
 */
