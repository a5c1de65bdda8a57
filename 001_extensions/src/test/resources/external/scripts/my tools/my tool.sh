#!/usr/bin/env bash
echo "a name with a space"
