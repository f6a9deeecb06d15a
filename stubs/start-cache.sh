#!/usr/bin/env bash
# Starts the stand-in for the remote build cache: Debian's nginx-light with a WebDAV location on
# https://127.0.0.1:${CACHE_PORT:-8181}/cache/ (nginx-cache.conf). Entries land in target/cache/data.
# Its certificate is made here for 127.0.0.1 and added to a copy of the JDK's trust store,
# target/cache/truststore, which Gradle takes through GRADLE_OPTS (see the README).
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
port=${CACHE_PORT:-8181}
dir=$(cd "$here/.." && pwd)/target/cache
command -v nginx > /dev/null || { apt-get update -qq && apt-get install -y -qq nginx-light > /dev/null; }
mkdir -p "$dir/data/cache" "$dir/tmp"
if [ ! -f "$dir/truststore" ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 365 -subj /CN=127.0.0.1 -addext subjectAltName=IP:127.0.0.1 \
        -keyout "$dir/cache.key" -out "$dir/cache.crt" 2> /dev/null
    cp "$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")/lib/security/cacerts" "$dir/truststore"
    chmod u+w "$dir/truststore"
    keytool -importcert -noprompt -alias galbefen-cache -file "$dir/cache.crt" -keystore "$dir/truststore" \
        -storepass changeit > /dev/null 2>&1
fi
sed -e "s|CACHE_DIR|$dir|g" -e "s|CACHE_PORT|$port|g" "$here/nginx-cache.conf" > "$dir/nginx.conf"
[ -f "$dir/nginx.pid" ] && kill "$(cat "$dir/nginx.pid")" 2> /dev/null && sleep 0.5
nginx -c "$dir/nginx.conf"
