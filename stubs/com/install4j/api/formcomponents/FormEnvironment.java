// Stand-in for the installer API (com.install4j), which no registry serves: the installer is the
// host program of the installer's scripts and actions. The form a form component lies on. Called members only.
package com.install4j.api.formcomponents;

public interface FormEnvironment {
}
