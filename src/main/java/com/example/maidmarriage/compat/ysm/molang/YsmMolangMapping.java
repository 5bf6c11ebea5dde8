/*
 * Class and method names, as strings, that the registrar looks up reflectively for one registry
 * type.
 */
package com.example.maidmarriage.compat.ysm.molang;

public record YsmMolangMapping(
        String id,
        String registryClassName,
        String evaluatorInterfaceName,
        String contextClassName,
        String registerMethodName,
        String contextEntityGetterName
) {
}
