// Stand-in for the Insight back end, which is not part of this project: see README.
package com.selmevia.insight.core.domain;

/**
 * An authenticated user, identified by the id of its credentials.
 */
public class User implements Authenticable {
	protected int credentialsId = 0;

	public int getCredentialsId() {
		return credentialsId;
	}

	public void setCredentialsId(int credentialsId) {
		this.credentialsId = credentialsId;
	}
}
