package com.ixnerex.library.version;

/**
 * The application's coordinates, written as groupId:artifactId:version.
 */
public final class Artifact {

	private final String qualifier;

	private Artifact(final String qualifier) {
		this.qualifier = qualifier;
	}

	/**
	 * From the text of a "version" resource, without its line end.
	 */
	public static Artifact of(final String text) {
		return new Artifact(text.trim());
	}

	public static Artifact of(final String groupId, final String artifactId, final String version) {
		return new Artifact(groupId + ":" + artifactId + ":" + version);
	}

	@Override
	public String toString() {
		return qualifier;
	}
}
