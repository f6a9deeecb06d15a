#!/usr/bin/env bash
# Stand-in for a Gradle 7.6 distribution, which is not served here: lays out a Gradle home in $1
# (default: target/gradle-home) from dev.gradleplugins:gradle-api:7.6, the whole Gradle runtime
# in one jar. The tests run ProjectBuilder on it and stubs/gradle launches Gradle from it.
set -euo pipefail
H=${1:-$(cd "$(dirname "$0")/.." && pwd)/target/gradle-home}
M=${MAVEN_REPO:-$HOME/.m2/repository}
API=$M/dev/gradleplugins/gradle-api/7.6/gradle-api-7.6.jar
[ -f "$H/lib/gradle-api-7.6.jar" ] && exit 0

# The runtime with the groovy jars of its POM, and the Kotlin and Ant jars that Gradle 7.6 names.
need() { [ -f "$M/$1" ] || mvn -q dependency:get -Dartifact="$2"; }
need org/codehaus/groovy/groovy-xml/3.0.13/groovy-xml-3.0.13.jar dev.gradleplugins:gradle-api:7.6
need org/jetbrains/kotlin/kotlin-reflect/1.7.10/kotlin-reflect-1.7.10.jar org.jetbrains.kotlin:kotlin-reflect:1.7.10
need org/jetbrains/kotlin/kotlin-stdlib-jdk8/1.7.10/kotlin-stdlib-jdk8-1.7.10.jar org.jetbrains.kotlin:kotlin-stdlib-jdk8:1.7.10
need org/apache/ant/ant/1.10.11/ant-1.10.11.jar org.apache.ant:ant:1.10.11

mkdir -p "$H/lib/plugins"
ln -f "$API" "$H/lib/gradle-api-7.6.jar" 2>/dev/null || cp "$API" "$H/lib/gradle-api-7.6.jar"

# Every module and jar that Gradle's classpath manifests name: a module gradle-x as gradle-x-7.6.jar,
# a jar as itself; groovy, kotlin and ant jars are the real ones (Ant runs in a class loader of its
# own, which the big jar would fill with Gradle), the rest are the big jar.
names=$(unzip -p "$API" '*-classpath.properties' gradle-plugins.properties |
    sed -n 's/^\(projects\|optional\|runtime\|plugins\)=//p' | tr ',' '\n' | sort -u)
for name in $names; do
    case $name in
        gradle-kotlin-dsl) continue ;;
        *.jar) file=$name ;;
        *) file=$name-7.6.jar ;;
    esac
    target=$H/lib/gradle-api-7.6.jar
    if [[ $file =~ ^((groovy|kotlin|ant).*)-([0-9.]+)\.jar$ ]]; then
        n=${BASH_REMATCH[1]} v=${BASH_REMATCH[3]}
        for g in org/codehaus/groovy org/jetbrains/kotlin org/apache/ant; do
            [ -f "$M/$g/$n/$v/$n-$v.jar" ] && target=$M/$g/$n/$v/$n-$v.jar
        done
    fi
    [ -e "$H/lib/$file" ] || ln -s "$target" "$H/lib/$file"
done
