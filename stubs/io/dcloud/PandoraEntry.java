/*
 * Stand-in for the uni-app host's entry activity: the host activity under the name apps extend.
 */
package io.dcloud;

public class PandoraEntry extends PandoraEntryActivity {
}
