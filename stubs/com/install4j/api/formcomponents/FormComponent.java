// Stand-in for the installer API (com.install4j), which no registry serves: the installer is the
// host program of the installer's scripts and actions. A component of an installer form. Called members only.
package com.install4j.api.formcomponents;

public interface FormComponent {
}
