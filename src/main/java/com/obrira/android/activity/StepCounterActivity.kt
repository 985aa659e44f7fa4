package com.obrira.android.activity

/**
 * Top-level and public, so TAG resolves to this value anywhere in the package.
 */
const val TAG = "StepCounter"
