/*
 * Stand-in for uni-app's AbsVContainer, the parent a component is created in; the host's
 * components sit directly in the page's root view, so it carries nothing.
 */
package io.dcloud.feature.uniapp.ui.component;

public class AbsVContainer {
}
