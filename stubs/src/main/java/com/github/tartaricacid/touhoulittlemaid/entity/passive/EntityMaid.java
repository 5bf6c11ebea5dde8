// Stand-in for Touhou Little Maid's EntityMaid (not the real class): a tamable maid with favorability, task data by
// key, a schedule activity, home mode, begging, a model id, an inventory and a task; its tick posts MaidTickEvent.
package com.github.tartaricacid.touhoulittlemaid.entity.passive;

import com.github.tartaricacid.touhoulittlemaid.api.entity.data.TaskDataKey;
import com.github.tartaricacid.touhoulittlemaid.api.entity.data.TaskDataRegister;
import com.github.tartaricacid.touhoulittlemaid.entity.chatbubble.ChatBubbleManager;
import com.github.tartaricacid.touhoulittlemaid.api.event.MaidTickEvent;
import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.favorability.FavorabilityManager;
import com.github.tartaricacid.touhoulittlemaid.inventory.handler.BaubleItemHandler;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

public class EntityMaid extends TamableAnimal {
    public static final EntityType<EntityMaid> TYPE = new EntityType<>(EntityMaid::new, "Maid", 1.6F);
    private static final IMaidTask IDLE_TASK = () -> new ResourceLocation("touhou_little_maid", "idle");

    private final Map<TaskDataKey<?>, Object> taskData = new HashMap<>();
    private final FavorabilityManager favorabilityManager = new FavorabilityManager(this);
    private final ChatBubbleManager chatBubbleManager = new ChatBubbleManager(this);
    private final SchedulePos schedulePos = new SchedulePos();
    private final ItemStackHandler inventory = new ItemStackHandler(15);
    private final BaubleItemHandler baubles = new BaubleItemHandler(this);
    private int favorability;
    private Activity scheduleDetail = Activity.IDLE;
    private boolean homeModeEnable;
    private boolean begging;
    private String modelId = "touhou_little_maid:hakurei_reimu";

    public EntityMaid(EntityType<? extends EntityMaid> type, Level level) {
        super(type, level);
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(TaskDataKey<T> key) {
        return (T) taskData.get(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T getOrCreateData(TaskDataKey<T> key, T defaultValue) {
        return (T) taskData.computeIfAbsent(key, ignored -> defaultValue);
    }

    /**
     * In this stub the value is only stored, whereas Touhou Little Maid's method also syncs the
     * task data to clients.
     */
    public <T> void setAndSyncData(TaskDataKey<T> key, T value) {
        taskData.put(key, value);
    }

    public Map<TaskDataKey<?>, Object> taskData() {
        return Map.copyOf(taskData);
    }

    public int getFavorability() {
        return favorability;
    }

    public void setFavorability(int favorability) {
        this.favorability = Math.max(0, favorability);
    }

    public FavorabilityManager getFavorabilityManager() {
        return favorabilityManager;
    }

    public Activity getScheduleDetail() {
        return scheduleDetail;
    }

    public void setScheduleDetail(Activity scheduleDetail) {
        this.scheduleDetail = scheduleDetail;
    }

    public SchedulePos getSchedulePos() {
        return schedulePos;
    }

    /**
     * Always the idle task in this stub, whereas the real maid returns whichever task it was last
     * given.
     */
    public IMaidTask getTask() {
        return IDLE_TASK;
    }

    public boolean isHomeModeEnable() {
        return homeModeEnable;
    }

    public void setHomeModeEnable(boolean homeModeEnable) {
        this.homeModeEnable = homeModeEnable;
    }

    public boolean isBegging() {
        return begging;
    }

    public void setBegging(boolean begging) {
        this.begging = begging;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public boolean isMaidInSittingPose() {
        return m_21827_();
    }

    public BaubleItemHandler getMaidBauble() {
        return baubles;
    }

    public ChatBubbleManager getChatBubbleManager() {
        return chatBubbleManager;
    }

    /**
     * handsFirst is ignored and only the 15-slot inventory is returned. Touhou Little Maid instead
     * combines the hand slots with the inventory, in the order that handsFirst picks.
     */
    public IItemHandler getAvailableInv(boolean handsFirst) {
        return inventory;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Favorability", favorability);
        tag.m_128359_("ModelId", modelId);
        tag.m_128379_("HomeModeEnable", homeModeEnable);
        CompoundTag data = new CompoundTag();
        taskData.forEach((key, value) -> data.m_128365_(key.getKey().toString(), encode(key, value)));
        tag.m_128365_("MaidTaskData", data);
        tag.m_128365_("MaidBauble", baubles.save());
    }

    @SuppressWarnings("unchecked")
    private static <T> net.minecraft.nbt.Tag encode(TaskDataKey<T> key, Object value) {
        return key.getCodec().encodeToTag((T) value);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        favorability = tag.m_128451_("Favorability");
        modelId = tag.m_128461_("ModelId");
        homeModeEnable = tag.m_128471_("HomeModeEnable");
        CompoundTag data = tag.m_128469_("MaidTaskData");
        for (String id : data.m_128431_()) {
            TaskDataKey<?> key = TaskDataRegister.find(new ResourceLocation(id));
            if (key != null) {
                taskData.put(key, key.getCodec().decodeFromTag(data.m_128423_(id)));
            }
        }
        baubles.load(tag.m_128437_("MaidBauble", CompoundTag.TAG_COMPOUND));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        MinecraftForge.EVENT_BUS.post(new MaidTickEvent(this));
    }
}
