/*
 * Declares an empty package-private class that has no fields or methods.
 */
package com.elrorio.inet.mft.workflow;

class WorkflowMarker
{
}
