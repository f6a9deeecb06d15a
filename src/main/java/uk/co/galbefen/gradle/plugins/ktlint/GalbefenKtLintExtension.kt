package uk.co.galbefen.gradle.plugins.ktlint

import org.gradle.api.provider.Property
import uk.co.galbefen.gradle.KT_LINT_VERSION
import uk.co.galbefen.gradle.getVersion

abstract class GalbefenKtLintExtension {

    abstract val enabled: Property<Boolean>
    abstract val version: Property<String>

    init {
        enabled.convention(true)
        version.convention(getVersion(KT_LINT_VERSION))
    }
}
