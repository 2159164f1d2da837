/*
 * Six square pixel sizes ResourcesUtility maps to icon file suffixes.
 */
package com.dorlatro.client.resources;

public enum ImageSize
{
    X16, X22, X32, X48, X64, X128
}
