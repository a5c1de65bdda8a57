#!/usr/bin/env bash
echo "building $1"
