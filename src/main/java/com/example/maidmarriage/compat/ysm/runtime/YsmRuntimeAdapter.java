/*
 * Drives model objects from another mod purely by reflection, using method names taken from a list
 * of mappings. `inspect` picks the mapping for a wrapper's class, reads its entity and model, and
 * indexes the model's bones by name into a YsmFrame. `apply`, `applyRotation` and
 * `applyNamedRotation` then find bones in that frame and call three float setters on each.
 * Reflection and runtime failures inside these calls come back as status values with a detail
 * text, while null arguments to the apply methods still throw. A frame is normally obtained from
 * `inspect` before any apply call.
 */
package com.example.maidmarriage.compat.ysm.runtime;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public final class YsmRuntimeAdapter {
	/**
	 * Searched in list order, so when several mappings match a class or interface name the
	 * earliest one wins.
	 */
	private final List<YsmRuntimeMapping> mappings;

	public YsmRuntimeAdapter(List<YsmRuntimeMapping> mappings) {
		Objects.requireNonNull(mappings, "mappings");
		this.mappings = List.copyOf(mappings);
	}

	public YsmInspectionResult inspect(Object wrapper) {
		if (wrapper == null) return YsmInspectionResult.failed(YsmInspectionResult.Status.NULL_WRAPPER, "wrapper is null");
		// Walks the superclass chain, so a subclass of a mapped wrapper class also resolves.
		YsmRuntimeMapping mapping = resolveMapping(wrapper.getClass());
		if (mapping == null) return YsmInspectionResult.failed(YsmInspectionResult.Status.UNSUPPORTED_MAPPING, "unsupported wrapper class: " + wrapper.getClass().getName());
		try {
			// The entity may be null; it is stored in the frame unchecked.
			Object maid = invokeNoArg(wrapper, mapping.wrapperEntityGetter());
			Object model = invokeNoArg(wrapper, mapping.wrapperModelGetter());
			if (model == null) return YsmInspectionResult.failed(YsmInspectionResult.Status.MISSING_MODEL, mapping.id());
			Object rawBones = invokeNoArg(model, mapping.modelBonesGetter());
			// Only a Map is accepted. Its keys are ignored, and bone names come from each bone's
			// name getter instead.
			if (!(rawBones instanceof Map<?, ?> boneMap)) return YsmInspectionResult.failed(YsmInspectionResult.Status.INVALID_BONE_CONTAINER, rawBones == null ? "null bone container" : rawBones.getClass().getName());
			Map<String, Object> bones = collectBones(boneMap.values(), mapping);
			return YsmInspectionResult.ready(new YsmFrame(mapping, maid, model, bones));
		} catch (ReflectiveOperationException | RuntimeException exception) {
			return YsmInspectionResult.failed(YsmInspectionResult.Status.REFLECTION_FAILURE, describe(exception));
		}
	}

	/**
	 * A lighter path that reads only the entity, folding every failure into an empty Optional.
	 */
	public Optional<Object> resolveEntity(Object wrapper) {
		if (wrapper == null) return Optional.empty();
		YsmRuntimeMapping mapping = resolveMapping(wrapper.getClass());
		if (mapping == null) return Optional.empty();
		try {
			return Optional.ofNullable(invokeNoArg(wrapper, mapping.wrapperEntityGetter()));
		} catch (ReflectiveOperationException | RuntimeException exception) {
			return Optional.empty();
		}
	}

	public YsmPoseResult apply(YsmFrame frame, YsmPose pose) {
		Objects.requireNonNull(frame, "frame");
		Objects.requireNonNull(pose, "pose");
		int applied = 0;
		// Insertion order keeps the missing roles in the order the pose's entries were visited.
		Set<BoneRole> missing = new LinkedHashSet<>();
		try {
			for (Map.Entry<BoneRole, EulerRotation> entry : pose.rotations().entrySet()) {
				Object bone = findBone(frame.bones(), entry.getKey());
				if (bone == null) {
					missing.add(entry.getKey());
					continue;
				}
				EulerRotation rotation = entry.getValue();
				// Resolved per bone, because a bone's class may match another mapping's bone
				// interface; otherwise the frame's own mapping is used.
				YsmRuntimeMapping boneMapping = resolveBoneMapping(bone, frame.mapping());
				// Setters run X, then Y, then Z. If a later axis fails, the earlier axes stay set
				// on that bone and it is not counted.
				invokeFloat(bone, boneMapping.boneRotXSetter(), rotation.x());
				invokeFloat(bone, boneMapping.boneRotYSetter(), rotation.y());
				invokeFloat(bone, boneMapping.boneRotZSetter(), rotation.z());
				applied++;
			}
		} catch (ReflectiveOperationException | RuntimeException exception) {
			// Bones rotated before the failure remain rotated, and `applied` counts only those.
			return new YsmPoseResult(YsmPoseResult.Status.REFLECTION_FAILURE, applied, missing, describe(exception));
		}
		YsmPoseResult.Status status;
		// For a pose of 3 roles where 2 bones are found, the result is PARTIAL with applied=2 and
		// one missing role. If none are found, or the pose is empty, the result is
		// NO_MATCHING_BONES.
		if (applied == 0) status = YsmPoseResult.Status.NO_MATCHING_BONES;
		else if (missing.isEmpty()) status = YsmPoseResult.Status.APPLIED;
		else status = YsmPoseResult.Status.PARTIAL;
		return new YsmPoseResult(status, applied, missing, "");
	}

	public YsmPoseResult applyRotation(YsmFrame frame, BoneRole role, EulerRotation rotation) {
		Objects.requireNonNull(role, "role");
		Objects.requireNonNull(rotation, "rotation");
		// Wraps the single rotation in a one-entry pose; the id is only a label, and the null
		// check on frame happens inside `apply`.
		return apply(frame, new YsmPose("single:" + role.name().toLowerCase(), Map.of(role, rotation)));
	}

	/**
	 * Looks a bone up by literal name rather than by role aliases, for bones that no role covers.
	 */
	public YsmPoseResult applyNamedRotation(YsmFrame frame, String boneName, EulerRotation rotation) {
		Objects.requireNonNull(frame, "frame");
		Objects.requireNonNull(boneName, "boneName");
		Objects.requireNonNull(rotation, "rotation");
		Object bone = findNamedBone(frame.bones(), boneName);
		// The detail carries the requested name, and the missing-role set is empty because no role
		// was involved.
		if (bone == null) return new YsmPoseResult(YsmPoseResult.Status.NO_MATCHING_BONES, 0, Set.of(), boneName);
		try {
			YsmRuntimeMapping boneMapping = resolveBoneMapping(bone, frame.mapping());
			invokeFloat(bone, boneMapping.boneRotXSetter(), rotation.x());
			invokeFloat(bone, boneMapping.boneRotYSetter(), rotation.y());
			invokeFloat(bone, boneMapping.boneRotZSetter(), rotation.z());
			return new YsmPoseResult(YsmPoseResult.Status.APPLIED, 1, Set.of(), "");
		} catch (ReflectiveOperationException | RuntimeException exception) {
			return new YsmPoseResult(YsmPoseResult.Status.REFLECTION_FAILURE, 0, Set.of(), describe(exception));
		}
	}

	/**
	 * Matches exact class names from the given class upward, excluding Object; interfaces are not
	 * considered. For example, if B extends A and only A is mapped, B resolves on the second step.
	 */
	private YsmRuntimeMapping resolveMapping(Class<?> wrapperType) {
		for (Class<?> current = wrapperType; current != null && current != Object.class; current = current.getSuperclass()) {
			String className = current.getName();
			for (YsmRuntimeMapping mapping : mappings) if (mapping.wrapperClassName().equals(className)) return mapping;
		}
		return null;
	}

	private YsmRuntimeMapping resolveBoneMapping(Object bone, YsmRuntimeMapping fallback) {
		// getInterfaces only lists directly declared interfaces, so walk every superclass
		for (Class<?> current = bone.getClass(); current != null && current != Object.class; current = current.getSuperclass()) {
			YsmRuntimeMapping mapping = resolveBoneMapping(current.getInterfaces());
			if (mapping != null)
				return mapping;
		}
		return fallback;
	}

	/**
	 * Depth-first over each interface and then its superinterfaces. Mappings built without a bone
	 * interface hold "" and never match here.
	 */
	private YsmRuntimeMapping resolveBoneMapping(Class<?>[] interfaces) {
		for (Class<?> interfaceType : interfaces) {
			String interfaceName = interfaceType.getName();
			for (YsmRuntimeMapping mapping : mappings) {
				if (!mapping.boneInterfaceClassName().isBlank() && mapping.boneInterfaceClassName().equals(interfaceName))
					return mapping;
			}
			YsmRuntimeMapping nested = resolveBoneMapping(interfaceType.getInterfaces());
			if (nested != null)
				return nested;
		}
		return null;
	}

	/**
	 * Iterates a copy of the values rather than the live container. Null bones and bones whose
	 * name is not a non-blank String are skipped. `putIfAbsent` keeps the first bone seen for a
	 * duplicate name. The frame's mapping supplies the name getter for every bone.
	 */
	private static Map<String, Object> collectBones(Collection<?> values, YsmRuntimeMapping mapping) throws ReflectiveOperationException {
		Map<String, Object> result = new LinkedHashMap<>();
		for (Object bone : new ArrayList<>(values)) {
			if (bone == null) continue;
			Object rawName = invokeNoArg(bone, mapping.boneNameGetter());
			if (rawName instanceof String name && !name.isBlank()) result.putIfAbsent(name, bone);
		}
		return result;
	}

	/**
	 * Aliases are tried in order, and for each one an exact key is tried before the normalized
	 * scan. So an earlier alias matched loosely beats a later alias matched exactly. If several
	 * keys normalize equally, the first one the frame's map yields is returned.
	 */
	private static Object findBone(Map<String, Object> bones, BoneRole role) {
		for (String alias : YsmBoneAliases.forRole(role)) {
			Object exact = bones.get(alias);
			if (exact != null) return exact;
			String normalizedAlias = YsmModelCapabilities.normalize(alias);
			for (Map.Entry<String, Object> entry : bones.entrySet()) {
				if (YsmModelCapabilities.normalize(entry.getKey()).equals(normalizedAlias)) return entry.getValue();
			}
		}
		return null;
	}

	/**
	 * Tries the exact name first, then a normalized scan, so "left-arm" finds a key "Left_Arm".
	 */
	private static Object findNamedBone(Map<String, Object> bones, String boneName) {
		Object exact = bones.get(boneName);
		if (exact != null) return exact;
		String normalized = YsmModelCapabilities.normalize(boneName);
		for (Map.Entry<String, Object> entry : bones.entrySet()) {
			if (YsmModelCapabilities.normalize(entry.getKey()).equals(normalized)) return entry.getValue();
		}
		return null;
	}

	/**
	 * `getMethod` finds only public methods, inherited ones included. Calling `setAccessible` lets
	 * `invoke` succeed when such a method is declared on a non-public class.
	 */
	private static Object invokeNoArg(Object target, String methodName) throws ReflectiveOperationException {
		Method method = target.getClass().getMethod(methodName);
		method.setAccessible(true);
		return method.invoke(target);
	}

	/**
	 * The parameter must be primitive float; a setter declared with a Float parameter is not
	 * found.
	 */
	private static void invokeFloat(Object target, String methodName, float value) throws ReflectiveOperationException {
		Method method = target.getClass().getMethod(methodName, float.class);
		method.setAccessible(true);
		method.invoke(target, value);
	}

	/**
	 * Unwraps InvocationTargetException so the text names the exception the target method threw.
	 * The result reads "java.lang.IllegalStateException: busy", or only the class name when the
	 * message is null or blank.
	 */
	private static String describe(Exception exception) {
		Throwable cause = exception instanceof InvocationTargetException invocation && invocation.getCause() != null ? invocation.getCause() : exception;
		String message = cause.getMessage();
		return cause.getClass().getName() + (message == null || message.isBlank() ? "" : ": " + message);
	}
}
