#!/bin/sh
# Starts the app's backend on this machine: PostgreSQL, then parse-server on localhost:1337/parse.
set -e
cd "$(dirname "$0")"
service postgresql start
if ! su postgres -c "psql -tAc \"SELECT 1 FROM pg_roles WHERE rolname = 'raaga'\"" | grep -q 1; then
    su postgres -c "psql -c \"CREATE ROLE raaga LOGIN PASSWORD 'raaga'\""
    su postgres -c "createdb -O raaga raaga"
fi
[ -d node_modules ] || npm ci --no-audit --no-fund
if ! curl -sf http://localhost:1337/parse/health > /dev/null; then
    nohup npm start > parse-server.log 2>&1 &
    for i in $(seq 60); do
        curl -sf http://localhost:1337/parse/health > /dev/null && break
        sleep 1
    done
fi
curl -sf http://localhost:1337/parse/health
echo
