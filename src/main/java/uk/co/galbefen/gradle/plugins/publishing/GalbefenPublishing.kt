/*
 * When publishing is enabled and the publish URL environment variable is set, adds an S3-backed
 * Maven repository and one Maven publication of the java component. Whenever publishing is
 * enabled, it also registers a task that rewrites MODULE_VERSION in gradle.properties as a
 * snapshot. Credentials come from the repository-specific variables if a username is set,
 * otherwise from the standard AWS variables with a session token.
 */
package uk.co.galbefen.gradle.plugins.publishing

import java.net.URI

import org.gradle.api.Project
import org.gradle.api.credentials.AwsCredentials
import org.gradle.api.publish.PublishingExtension
import org.gradle.api.publish.maven.MavenPublication
import org.gradle.kotlin.dsl.configure
import org.gradle.kotlin.dsl.create
import org.gradle.kotlin.dsl.provideDelegate
import org.gradle.kotlin.dsl.withGroovyBuilder

internal fun Project.configurePublishing(
    ext: GalbefenPublishingExtension
) {
    val s3PublishUrl: String? = System.getenv("ITC_MAVEN_AWS_S3_REPO_PUBLISH_URL")

    // Without the URL, no repository or publication is added, but the snapshot task below is still
    // registered.
    if (ext.enabled.get() && s3PublishUrl != null) {
        extensions.configure<PublishingExtension> {
            repositories {
                maven {
                    url = URI(s3PublishUrl)
                    if (System.getenv("ITC_MAVEN_AWS_S3_REPO_USERNAME").isNullOrBlank()) {
                        credentials(AwsCredentials::class.java) {
                            accessKey =
                                System.getenv("AWS_ACCESS_KEY_ID")
                            secretKey =
                                System.getenv("AWS_SECRET_ACCESS_KEY")
                            sessionToken =
                                System.getenv("AWS_SESSION_TOKEN")
                        }
                    } else {
                        credentials(AwsCredentials::class.java) {
                            accessKey = System.getenv("ITC_MAVEN_AWS_S3_REPO_USERNAME")
                            secretKey = System.getenv("ITC_MAVEN_AWS_S3_REPO_PASSWORD")
                        }
                    }
                }
            }

            publications {
                // Delegates to the project property MODULE_VERSION, and reading it fails if the
                // property is absent.
                val MODULE_VERSION: String by project
                create<MavenPublication>("maven") {
                    // The cast fails unless the root project's group is a String.
                    groupId = rootProject.group as String
                    artifactId = project.name
                    version = MODULE_VERSION

                    from(components.getByName("java"))
                }
            }
        }
    }

    if (ext.enabled.get()) {
        tasks.create("makeModuleVersionSnapshot") {
            group = "publishing"
            doLast {
                val MODULE_VERSION: String by project
                val moduleVersions = MODULE_VERSION.split(".").toMutableList()
                // Keeps only the first two version parts, so 1.4.2 becomes 1.4-SNAPSHOT, and a
                // version with no dot throws at index 1.
                val newVersion = "${moduleVersions[0]}.${moduleVersions[1]}-SNAPSHOT"
                ant.withGroovyBuilder {
                    "propertyfile"(
                        "file" to "gradle.properties"
                    ) {
                        "entry"(
                            "key" to "MODULE_VERSION",
                            "value" to newVersion
                        )
                    }
                }
            }
        }
    }
}
