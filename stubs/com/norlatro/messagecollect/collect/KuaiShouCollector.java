package com.norlatro.messagecollect.collect;

/**
 * Stand-in for the Kuaishou ad-attribution SDK, which is not rebuilt here: logs each call under
 * its class name. CollectManager makes it by name through reflection.
 */
public class KuaiShouCollector extends LoggingCollector {
}
