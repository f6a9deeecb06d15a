#!/usr/bin/env bash
# Starts the stand-in for the company S3 Maven repository: s3rver (npm) on 127.0.0.1:${S3_PORT:-4568}
# with the bucket galbefen-maven, which the README's s3:// URLs name. Data in target/s3.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
port=${S3_PORT:-4568}
[ -x "$here/node_modules/.bin/s3rver" ] || npm ci --prefix "$here" --no-audit --no-fund
mkdir -p "$here/../target/s3"
nohup "$here/node_modules/.bin/s3rver" -d "$here/../target/s3" -a 127.0.0.1 -p "$port" --silent \
    --configure-bucket galbefen-maven > "$here/../target/s3rver.log" 2>&1 &
for _ in $(seq 50); do
    curl -s -o /dev/null "http://127.0.0.1:$port/" && exit 0
    sleep 0.2
done
echo "s3rver did not start: see target/s3rver.log" >&2
exit 1
