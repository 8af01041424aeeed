package com.melsanor.vueaction;

//Used as a tag to disambiguate constructors
class ConstructorTag {
}
