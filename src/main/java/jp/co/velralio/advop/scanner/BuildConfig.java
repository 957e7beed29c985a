package jp.co.velralio.advop.scanner;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
public final static boolean DEBUG = false;
}
