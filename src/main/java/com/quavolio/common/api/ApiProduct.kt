/*
 * Declares ApiProduct as a singleton object with no members.
 */
package com.quavolio.common.api

object ApiProduct {
}
