package com.norlatro.messagecollect.collect;

/**
 * Stand-in for the Douyin (Ocean Engine) ad-attribution SDK, which is not rebuilt here: logs each call under
 * its class name. CollectManager makes it by name through reflection.
 */
public class DouYinCollector extends LoggingCollector {
}
