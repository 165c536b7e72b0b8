// Stand-in for React Native's JavaScriptModule: the marker of interfaces that JS implements.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
