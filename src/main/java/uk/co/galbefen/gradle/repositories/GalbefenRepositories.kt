package uk.co.galbefen.gradle.repositories

import org.gradle.api.Project
import org.gradle.api.credentials.AwsCredentials
import java.net.URI

/**
 * Configure the default repositories
 *
 * Currently that's maven local, then a custom repository URL based on ITC_MAVEN_AWS_S3_REPO_URL
 * when it is set, then maven central and the gradle plugin portal
 **/
fun Project.configureRepositories() {
    // Gradle searches repositories in declaration order and takes the first match, so locally
    // installed artifacts override every remote copy.
    repositories.add(repositories.mavenLocal())
    if (System.getenv("ITC_MAVEN_AWS_S3_REPO_URL") != null) repositories.add(repositories.maven {
        url = URI(System.getenv("ITC_MAVEN_AWS_S3_REPO_URL"))
        // A blank or unset username falls back to the standard AWS environment variables. The
        // password is read without any check.
        if (System.getenv("ITC_MAVEN_AWS_S3_REPO_USERNAME") != null && System.getenv("ITC_MAVEN_AWS_S3_REPO_USERNAME").isNotBlank()) {
            credentials(AwsCredentials::class.java) {
                accessKey = System.getenv("ITC_MAVEN_AWS_S3_REPO_USERNAME")
                secretKey = System.getenv("ITC_MAVEN_AWS_S3_REPO_PASSWORD")
            }
        } else {
            credentials(AwsCredentials::class.java) {
                accessKey = System.getenv("AWS_ACCESS_KEY_ID")
                secretKey = System.getenv("AWS_SECRET_ACCESS_KEY")
                // This is null when unset, which suits long-lived keys. Temporary credentials need
                // it.
                sessionToken = System.getenv("AWS_SESSION_TOKEN")
            }
        }
    })
    repositories.add(repositories.mavenCentral())
    repositories.add(repositories.gradlePluginPortal())
}
