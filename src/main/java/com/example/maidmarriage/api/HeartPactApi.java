/*
 * Root entry point that joins capability discovery with accessors for each feature area's API and
 * for the story extension registries, so callers first fetch a domain API here and then work
 * through it.
 */
package com.example.maidmarriage.api;

import com.example.maidmarriage.api.extension.StoryExtensionRegistries;
import com.example.maidmarriage.api.family.FamilyApi;
import com.example.maidmarriage.api.interaction.InteractionApi;
import com.example.maidmarriage.api.marriage.MarriageApi;
import com.example.maidmarriage.api.mood.MoodApi;
import com.example.maidmarriage.api.relationship.RelationshipApi;
import com.example.maidmarriage.api.story.StoryApi;

/** Root public API. */
public interface HeartPactApi extends CapabilityApi {
    RelationshipApi relationships();
    MoodApi moods();
    MarriageApi marriages();
    FamilyApi families();
    StoryApi stories();
    InteractionApi interactions();
    StoryExtensionRegistries storyExtensions();
}
