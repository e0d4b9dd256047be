#!/bin/sh
# Stands in for a browser in the tests: records the URL it is asked to open.
echo "$1" >> "$BROWSER_LOG"
