/*
 * Declares a UnityPlugin subclass with no members of its own, so it has only inherited behavior.
 */
package com.renbevo.plugins;

public class LoadingDialogPlugin extends UnityPlugin
{

}
