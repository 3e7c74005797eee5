/*
 * Works out the Maven coordinates of the application that bundles this library. A classpath
 * resource named version wins if present. Otherwise a pom.properties is read, either at the path
 * built from an explicit groupId and artifactId or as the first one found under META-INF/maven in
 * a directory or jar. Its coordinates are accepted only for the allowed groupId prefixes and
 * wrapped in an Artifact. Any failure ends in null, which findOutVersion passes on in place of the
 * artifact's string form.
 */
package com.ixnerex.library.version;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public final class MavenVersionExtractor {

	public static final String REGEX_GROUP_ID_MATCHING = "^(com\\.despegar\\.|com\\.dbs\\.)*";

	private static final Logger LOGGER = LoggerFactory.getLogger(MavenVersionExtractor.class);
	
	private MavenVersionExtractor() {
	}

	/**
	 * Returns null rather than throwing, because any exception raised during the lookup is caught
	 * at the end and logged as a warning.
	 */
	public static Artifact findArtifact(final String groupId, final String artifactId) {
		try {
		    
		    /* Already exist a specific version file? */
		    
		    LOGGER.debug("looking up pom.properties...");

		    LOGGER.debug("... is there an explicit version file?");
		    
		    // When this resource exists, its whole content goes to Artifact.of unparsed and the
		    // given coordinates are ignored, since the pom.properties lookup is never reached.
		    InputStream resource = getClassLoader().getResourceAsStream("version");
		    if (resource != null) {
		        try {
		            return Artifact.of(IOUtils.toString(resource));
		        } finally {
		            resource.close();
		        }
		    }
		    
		    LOGGER.debug("nope... trying to discover hosting app qualifier...");
		    
		    resource = findPomProperties(groupId, artifactId);
			if (resource != null) {
				final Properties properties = new Properties();
				try {
					properties.load(resource);
				} finally {
					resource.close();
				}

                LOGGER.debug(String.format("... and found pom.properties: [%s]", properties));

                final String gid = properties.getProperty("groupId");
                final String aid = properties.getProperty("artifactId");

                // Only groupIds under com.ixnerex. or com.dbs. are accepted. Any other groupId is
                // logged and yields null.
                if (gid != null && (gid.startsWith("com.ixnerex.") || gid.startsWith("com.dbs."))) {
					final String version = properties.getProperty("version");
                    // For example, groupId com.ixnerex.app, artifactId web and version 1.2.0 log
                    // as com.ixnerex.app:web:1.2.0, and a missing artifactId or version appears as
                    // null in the text.
                    final String qualifier = gid + ":" + aid + ":" + version;
                    LOGGER.debug("Version: " + qualifier);
					return Artifact.of(gid, aid, version);
				} else {
                    LOGGER.warn("Invalid pom.properties");
				}
			} else {
                LOGGER.warn("No pom.properties found -- I tried all I could :(");
			}
			return null;
		} catch (Exception e) {
            LOGGER.warn("exception ocurred while getting artifact version... " + e.getMessage());
			return null;
		}
	}

    /**
     * Returns the artifact of the App that contains this library.
     *
     * @return the app version Artifact
     */
    public static Artifact findArtifact() {
        return findArtifact(null, null);
    }

    /**
     * The context is ignored, so this gives the same result as findArtifact().
     */
    @Deprecated
	public static Artifact findArtifact(ApplicationContext applicationContext) {
		return findArtifact(null, null);
	}

    /**
     * The context is ignored and only the coordinates are used.
     */
    @Deprecated
	public static Artifact findArtifact(ApplicationContext applicationContext, String groupId,
			String artifactId) {
		return findArtifact(groupId, artifactId);
	}

	private static ClassLoader getClassLoader() {
		return MavenVersionExtractor.class.getClassLoader();
	}

	private static InputStream findPomProperties(String groupId, String artifactId) {
		final ClassLoader classLoader = getClassLoader();
		
		// Both coordinates must be non-null for the direct path. If either is null, the search
		// scans instead and drops them both.
		if (groupId != null && artifactId != null) {
			return classLoader.getResourceAsStream("META-INF/maven/" + groupId + "/" + artifactId
					+ "/pom.properties");
		}

		// Without coordinates, take the first pom.properties found under META-INF/maven
		final URL url = classLoader.getResource("../../META-INF/maven");
		return navigateAndFindPomProperties(url, groupId, artifactId, classLoader);
	}

    private static InputStream navigateAndFindPomProperties(URL url, String groupId, String artifactId,
                                                                 ClassLoader classLoader) {
        // A directory is laid out as groupId/artifactId/pom.properties, so the first entry at each
        // of the two levels is taken. Which one is first depends on the order listFiles returns,
        // and that order is not guaranteed.
        if ("file".equals(url.getProtocol())) {
            
            final File mavenDir = new File(url.getFile());
            final File[] groupIdList = mavenDir.listFiles();
            
            if (groupIdList.length > 0) {
                
                final File[] artifactIdList = groupIdList[0].listFiles();
                if (artifactIdList.length > 0) {
                    
                    final File dir = artifactIdList[0];
                    final File pomFile = new File(dir, "pom.properties");

                    try {
                        // A missing pom.properties in the chosen artifact directory yields null
                        // rather than an exception.
                        return new FileInputStream(pomFile);
                    } catch (FileNotFoundException e) {
                        return null;
                    }
                }
            }
            
        } else if ("jar".equals(url.getProtocol())) {
            try {
                final String path = url.getPath();
                // "file:/opt/app.jar!/META-INF/maven" yields "/opt/app.jar". The start is just
                // after "file:" and the end is the last "!".
                final int from = path.indexOf(':') + 1;
                final int to = path.lastIndexOf("!");
                final JarInputStream jar = new JarInputStream(
                        new FileInputStream(path.substring(from, to)));
                try {
                    JarEntry entry = null;
                    // Entries are read in jar order until a name ends in pom.properties. Running
                    // out of entries returns null.
                    do {
                        if ((entry = jar.getNextJarEntry()) == null) {
                            return null;
                        }
                    } while (!entry.getName().endsWith("pom.properties"));
                    // The entry is reopened through the class loader, so the jar stream is closed
                    // on every way out.
                    return classLoader.getResourceAsStream(entry.getName());
                } finally {
                    jar.close();
                }
            } catch (FileNotFoundException e) {
                return null;
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }
	
	/**
	 * With no coordinates, the version resource or the first pom.properties found decides the
	 * result.
	 */
	public static String findOutVersion() {
		return findOutVersion(null, null);
	}
	
	public static String findOutVersion(String groupId, String artifactId) {
		final Artifact artifact = findArtifact(groupId, artifactId);
		// When no artifact is found, null is passed on, and the version endpoint sends that as an
		// empty body.
		if (artifact != null) {
			return artifact.toString();
		}
		return null;
	}

    @Deprecated
	public static String findOutVersion(ApplicationContext applicationContext, String groupId,
			String artifactId) {
		return findOutVersion(groupId, artifactId);
	}
}
