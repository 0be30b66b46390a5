// Stand-in for the Insight back end, which is not part of this project: see README.
package com.selmevia.insight.core.domain;

/**
 * What the Insight back end authenticates.
 */
public interface Authenticable {
}
