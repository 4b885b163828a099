// Stand-in for the server's EntityPose (Mojang: Pose): a: standing, b: fall flying, c: sleeping...
package net.minecraft.world.entity;

public enum EntityPose { a, b, c }
