#!/bin/sh
# Builds the stand-ins (stubs/) and the SDK, then:
#   ./build.sh          runs the tests
#   ./build.sh start    runs the example host against the stand-in backend (under Robolectric)
set -e
cd "$(dirname "$0")"
mvn -B -q -f stubs/pom.xml install
mvn -B -q initialize
case "${1:-test}" in
  test)  mvn -B test ;;
  start) mvn -B -q test -Dtest='ExampleHost*' -Dsurefire.failIfNoSpecifiedTests=false ;;
  *)     echo "usage: $0 [test|start]"; exit 2 ;;
esac
