#!/usr/bin/env bash
# Starts the stand-in for the remote build cache: Debian's nginx-light with a WebDAV location on
# http://127.0.0.1:${CACHE_PORT:-8181}/cache/ (nginx-cache.conf). Entries land in target/cache/data.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
port=${CACHE_PORT:-8181}
dir=$(cd "$here/.." && pwd)/target/cache
command -v nginx > /dev/null || { apt-get update -qq && apt-get install -y -qq nginx-light > /dev/null; }
mkdir -p "$dir/data/cache" "$dir/tmp"
sed -e "s|CACHE_DIR|$dir|g" -e "s|CACHE_PORT|$port|g" "$here/nginx-cache.conf" > "$dir/nginx.conf"
[ -f "$dir/nginx.pid" ] && kill "$(cat "$dir/nginx.pid")" 2> /dev/null && sleep 0.5
nginx -c "$dir/nginx.conf"
