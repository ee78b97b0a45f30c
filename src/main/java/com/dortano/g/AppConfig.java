package com.dortano.g;

/**
 * config.AppConfig under its other name; its statics are config.AppConfig's.
 */
public class AppConfig extends com.dortano.config.AppConfig {
}
