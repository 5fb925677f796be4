#!/usr/bin/env bash
# Runs the launch job's scripts in a checkout: launch-run.sh <checkout> <case>
# cases: first (default data), cancel (server older: 0.9.5), major (2.0.0), minor (1.1.0), patch (1.0.1), retry
set -eu
here=$(cd "$(dirname "$0")" && pwd)
cd "$1"
data=$(mktemp -d)
cp -r stubs/server/data/. "$data"
v() { sed -i "s/\"ver_android_phone\":\"[^\"]*\"/\"ver_android_phone\":\"$1\"/" "$data/intro.json"; }
case "$2" in
  first) stubs/run-app "$here/launch-first-again-push-link.txt" ;;
  cancel) v 0.9.5; NEWS_DATA=$data stubs/run-app "$here/launch-cancel-back.txt" ;;
  major) v 2.0.0; NEWS_DATA=$data stubs/run-app "$here/launch-update.txt" ;;
  minor) v 1.1.0; NEWS_DATA=$data stubs/run-app "$here/launch-update.txt" ;;
  patch) v 1.0.1; NEWS_DATA=$data stubs/run-app "$here/launch-update-optional.txt" ;;
  retry) mv "$data/intro.json" "$data/intro.json.off"
         log=$(mktemp)
         ( until grep -q 'GET /app/appIntro.do' "$log" 2>/dev/null; do sleep 0.5; done
           sleep 2; mv "$data/intro.json.off" "$data/intro.json"; echo "(launch-run.sh: intro.json is served again)" ) &
         NEWS_DATA=$data stubs/run-app "$here/launch-retry.txt" | tee "$log" ;;
esac
