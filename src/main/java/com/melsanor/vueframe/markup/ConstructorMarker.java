package com.melsanor.vueframe.markup;

/**
 * Empty package-private marker class.
 */
class ConstructorMarker {

}
