/*
 * A constants interface that currently declares no members.
 */
package com.zennetia.constants;

@SuppressWarnings("SpellCheckingInspection")
public interface RequestParameters {
}
